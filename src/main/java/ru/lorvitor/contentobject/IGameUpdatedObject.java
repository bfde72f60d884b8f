/*
 * Contract for objects that take an update given elapsed seconds.
 */
package ru.lorvitor.contentobject;

public interface IGameUpdatedObject {

    void onUpdate(final float pSecondsElapsed);

}
