/*
 * Warehouse entry for an item; its type is TYPE_ITEM and its element id is the stored id itself.
 */
package ru.lorvitor.fairytale.sql.info;

public class GameWarehouseItemElement extends GameWarehouseElement {
    public GameWarehouseItemElement(final int pID, final int pCount) {
        super(pID, pCount);
    }

    @Override
    public byte getType() {
        return GameWarehouseElement.TYPE_ITEM;
    }

    @Override
    public int getElementID() {
        return this.mID;
    }
}
