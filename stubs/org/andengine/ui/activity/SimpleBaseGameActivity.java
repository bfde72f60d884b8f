// Stand-in for AndEngine's SimpleBaseGameActivity: a game activity overriding onCreateEngineOptions(),
// onCreateResources() and onCreateScene() (declared abstract in BaseGameActivity here).
package org.andengine.ui.activity;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
}
