/*
 * Keeps entries as two parallel lists, the key and value at the same index forming one entry.
 * Lookups and removal scan the keys in order, calling equals on each stored key, so the first
 * match wins. put always appends, so a repeated key adds a second entry that get and remove do not
 * reach while the first remains. The enumerations and the index accessors walk the same positions.
 */
package ru.lorvitor.contentmanaget;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;

public class ContentDictionary<K, V> extends Dictionary<K, V>  {
	private List<V> mValues;
	private List<K> mKeys;
	
	
	
	public ContentDictionary() {
		mValues = new ArrayList<V>();
		mKeys = new ArrayList<K>();
	}

	@Override
	public int size()  {
		return mKeys.size();
	}

	@Override
	public V remove(Object pObj)  {
		// Removal is by key, as get finds it: the first entry whose key equals pObj
		for(int i = 0; i < mValues.size(); i++) {
			V cur = mValues.get(i);
			// The value at the same index goes too, which keeps the lists paired.
			if(mKeys.get(i).equals(pObj)) {
				mValues.remove(i);
				mKeys.remove(i);
				return cur;
				
			}
		}
		return null;
	}

	@Override
	public V put(K pKey, V pValue) {
		// Returns the value just stored, not any earlier value for this key.
		mKeys.add(pKey);
		mValues.add(pValue);
		return pValue;
	}

	@Override
	public Enumeration<K> keys()  {
		return new Enumeration<K>() {
			private int mIndex = 0;
			// Starts false for an empty dictionary; nextElement clears it once the index reaches
			// size.
			private boolean mMore = size() > 0;
			@Override
			public boolean hasMoreElements() {
				return mMore;
			}

			@Override
			public K nextElement()  {
				K key = mKeys.get(mIndex);
				mIndex++;
				if(mIndex >= size()) mMore = false;
				return key;
			}
		};
	}

	@Override
	public boolean isEmpty()  {
		return size() == 0;
	}

	@Override
	public V get(Object pKey)  {
		for(int i = 0; i < mKeys.size(); i++) {
			K curKey = mKeys.get(i);
			if(curKey.equals(pKey))
				return mValues.get(i);
		}
		return null;
	}

	@Override
	public Enumeration<V> elements()  {
		return new Enumeration<V>() {
			private int mIndex = 0;
			private boolean mMore = size() > 0;
			@Override
			public boolean hasMoreElements() {
				return mMore;
			}
			@Override
			public V nextElement() {
				V value = mValues.get(mIndex);
				mIndex++;
				if(mIndex >= size()) mMore = false;
				return value;
			}
		};
	}
	public V getElement(int pIndex) {
		// Out-of-range indexes give null, e.g. -1 or size().
		return pIndex > -1 && pIndex < size() ? mValues.get(pIndex) : null;
	}
	
	public K getKey(int pIndex) {
		return pIndex > -1 && pIndex < size() ? mKeys.get(pIndex) : null;
	}
}
