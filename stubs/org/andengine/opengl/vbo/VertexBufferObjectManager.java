// Stand-in for AndEngine's VertexBufferObjectManager (no GL): only passed to constructors.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
