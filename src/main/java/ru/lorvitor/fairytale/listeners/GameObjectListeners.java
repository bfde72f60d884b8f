/*
 * Groups the game object listener interfaces under the empty marker GameObjectListener. The tap,
 * collect, build and regeneration listeners extend it, so any of them can be referred to as that
 * type. Tap callbacks also get the tap coordinates.
 */
package ru.lorvitor.fairytale.listeners;

import ru.lorvitor.fairytale.gameobjects.GameObject;

public class GameObjectListeners {
	
	public interface GameObjectListener 
	{
		
	}
	
	public interface GameObjectTapListener extends GameObjectListener
	{
		void onObjectTap(GameObject pObject,int pX,int pY);
		void onObjectHoldedTap(GameObject pObject,int pX,int pY);
	}
	
	public interface GameObjectCollectListener extends GameObjectListener
	{
		void onCollect(GameObject pObject);
	}
	
	public interface GameObjectBuildListener extends GameObjectListener
	{
		void onStartBuild(GameObject pObject);
		void onBuildDone(GameObject pObject);
	}
	
	public interface GameObjectRegenerationListener extends GameObjectListener
	{
		void onRegeneration(GameObject pObject);
	}
}
