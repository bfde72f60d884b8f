// Stand-in for the Facebook Android SDK's DialogError (named FacebookErrorDialog here): the error a
// dialog reports. The stand-in Facebook never raises it; it exists as DialogListener's parameter type.
package ru.lorvitor.network.facebook;

public class FacebookErrorDialog extends Throwable {
}
