/*
 * An observable generic list that skips items already present by equals. Observers are notified
 * with null after inserts and with the item after a removal.
 */
package vn.soldenex.gamehawk.handler;

import java.util.ArrayList;
import java.util.Observable;

public class GeneralHandler<T> extends Observable {
	private ArrayList<T> list;
	/**
	 * Callers set and read this flag; nothing in this class changes it after construction.
	 */
	private boolean isFirstLoaded;

	public GeneralHandler() {
		list = new ArrayList<T>();
		isFirstLoaded = false;
	}

	public ArrayList<T> getList() {
		return list;
	}

	public boolean isFirstLoaded() {
		return isFirstLoaded;
	}

	public void setFirstLoaded(boolean isFirstLoaded) {
		this.isFirstLoaded = isFirstLoaded;
	}

	public void addItemAtTop(T item) {
		if (list.indexOf(item) == -1) {
			list.add(0, item);
			sendUpdate(null);
		}
	}

	private void addItem(T item) {
		if (list.indexOf(item) == -1) {
			list.add(item);
		}
	}

	public void addItemList(ArrayList<T> itemList) {
		for (T item : itemList) {
			addItem(item);
		}
		sendUpdate(null);
	}

	/**
	 * Empties the list without notifying observers.
	 */
	public void clearList() {
		list.clear();
	}

	public void removeItem(T item) {
		list.remove(item);
		sendUpdate(item);
	}

	private void sendUpdate(Object data) {
		setChanged();
		notifyObservers(data);
	}
}
