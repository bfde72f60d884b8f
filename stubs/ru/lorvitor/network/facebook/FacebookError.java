// Stand-in for the Facebook Android SDK's FacebookError: the error a Graph call reports. The
// stand-in Facebook never raises it; it exists as DialogListener's parameter type.
package ru.lorvitor.network.facebook;

public class FacebookError extends RuntimeException {
}
