// Stand-in for AndEngine's IBackground (no drawing).
package org.andengine.entity.scene.background;

public interface IBackground {
}
