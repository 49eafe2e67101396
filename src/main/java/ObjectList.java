/**
 * Growable array list of non-null objects. add appends and doubles the backing array when it is
 * full. remove deletes the first element equal to the argument, shifts later elements left and
 * clears the freed slot. get returns null for an out-of-range index instead of throwing. Null
 * arguments to add and remove are ignored.
 */
public final class ObjectList
{
private Object[] elements = new Object[10];
private int size;
	
public ObjectList() {
		this(10);
}
	
private ObjectList(final int capacity) {
		
}
	
public final void add(final Object o) {
		if (o == null) {
			return;
		}
		// size is raised before the capacity check, so adding an 11th element to a 10-slot array
		// makes size 11, allocates 20 slots and copies the first 10 elements.
		if (++this.size > this.elements.length) {
			final Object[] elements = this.elements;
			final int doubled = this.elements.length << 1;
			int newCapacity;
			if ((newCapacity = doubled) < this.size) {
				newCapacity = this.size;
			}
			this.elements = new Object[newCapacity];
			System.arraycopy(elements, 0, this.elements, 0, this.size - 1);
		}
		this.elements[this.size - 1] = o;
	}
	
public final void remove(final Object o) {
		if (o == null) {
			return;
		}
		for (int i = 0; i < this.size; ++i) {
			if (this.elements[i].equals(o)) {
				if (i < 0 || i > this.size) {
					throw new ArrayIndexOutOfBoundsException(i + " index <> " + this.size);
				}
				final int count = this.size - 1 - i;
				System.arraycopy(this.elements, i + 1, this.elements, i, count);
				--this.size;
				this.elements[this.size] = null;
				return;
			}
		}
	}
	
public final Object get(final int index) {
		if (index < 0 || index >= this.size) {
			return null;
		}
		return this.elements[index];
	}
	
public final int size() {
		return this.size;
	}
}
