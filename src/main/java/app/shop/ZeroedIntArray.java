/*
 * Allocates a fixed-size int array, every entry zero, and keeps its size alongside.
 */
package app.shop;

public final class ZeroedIntArray {

    private int values[];
    private int size;

    public ZeroedIntArray(int size) {
        this.size = size;
        values = new int[this.size];
        for (int i = 0; i < size; i++)
            values[i] = 0;
    }
}
