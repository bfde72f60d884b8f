// Stand-in for AndEngine's HUD (no drawing): a scene in camera coordinates, updated with the camera every frame.
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

public class HUD extends Scene {
}
