package com.fenneLin.util;

/**
 * Pure Java implement of int[] stack for simple such operations: peek, push, size, addFirst, get, clear, removeAt.<br>
 * When attend to store much data, initial capacity is recommended.
 */
public final class IntStack {

	/**
	 * Elements live in data[0..size-1]; the top of the stack is data[size-1], so addFirst puts a
	 * value at the bottom.
	 */
	private int[] data;
	private int size;
	
	public IntStack() {
		this(10);
	}
	
	public IntStack(int size) {
		data = new int[size];
	}
	
	public final int peek() {
		if(size<=0)throw new IndexOutOfBoundsException("数组为空");
		return data[size-1];
	}
	
	public final void push(int val) {
		if(size+1>data.length) {
			int[] oldData = data;
			// Capacity doubles when full, e.g. 10 to 20, so a run of pushes copies the array only
			// now and then.
			data = new int[data.length*2];
			System.arraycopy(oldData, 0, data, 0, size);
		}
		data[size++] = val;
	}
	
	public final int size() {
		return size;
	}
	
	public final void addFirst(int val) {
		if(size+1>data.length) {
			int[] oldData = data;
			data = new int[data.length*2];
			// When growing, the shift by one slot happens in the same copy as the move into the
			// new array.
			System.arraycopy(oldData, 0, data, 1, size);
		}else
			System.arraycopy(data, 0, data, 1, size);
		size++;
		data[0] = val;
	}
	
	public final int get(int index) {
		if(index<0||index>=size)throw new IndexOutOfBoundsException("超出最大或最小索引值，无法取得数据");
		return data[index];
	}
	
	public final void clear() {
		// Old values stay in the array and are overwritten by later pushes.
		size = 0;
	}
	
	public final void removeAt(int index) {
		if(index<0||index>=size)throw new IndexOutOfBoundsException("超出最大或最小索引值，无法删除数据");
		System.arraycopy(data, index+1, data, index, size-index-1);
		--size;
	}
}
