// Stand-in for AndEngine's GLState (no GL): the parameter type of onManagedDraw, which is never called.
package org.andengine.opengl.util;

public class GLState {
}
