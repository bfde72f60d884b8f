/*
 * Mutable integer rectangle: left and top corner plus width and height.
 */
package ru.lorvitor.contentobject;

public class Rectangle {
    public int Left, Top, Width, Height;

    public Rectangle(final int pLeft, final int pTop, final int pWidth, final int pHeight) {
        Left = pLeft;
        Top = pTop;
        Width = pWidth;
        Height = pHeight;
    }
}
