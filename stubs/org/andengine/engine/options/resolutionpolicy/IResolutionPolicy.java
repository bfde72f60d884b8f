// Stand-in for AndEngine's IResolutionPolicy: how the render surface is sized (here it always fills the window).
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
