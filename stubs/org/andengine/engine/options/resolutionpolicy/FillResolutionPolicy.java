// Stand-in for AndEngine's FillResolutionPolicy: the render surface fills the window.
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
