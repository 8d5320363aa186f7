/*
 * Mutable age counter that MemoryCacheGcTask decrements, evicting the entry once the age drops
 * below zero.
 */
package cn.com.prinofen.connect.data;

final class AgeCounter {

    private int age;

    public final int getAge() {
        return this.age;
    }

    public final void decrementAge() {
        age -= 1;
    }
}
