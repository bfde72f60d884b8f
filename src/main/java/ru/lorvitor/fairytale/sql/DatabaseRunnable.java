/*
 * Callback that readCursor invokes once per row, with the cursor positioned there.
 */
package ru.lorvitor.fairytale.sql;

import android.database.Cursor;

public interface DatabaseRunnable {
    public void run(Cursor pCursor);
}
