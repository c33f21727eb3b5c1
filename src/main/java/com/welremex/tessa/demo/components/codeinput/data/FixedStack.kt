package com.welremex.tessa.demo.components.codeinput.data

import java.util.Stack

/**
 * FixedStack
 *
 * if [maxSize] > [size] then [push] works as normal [Stack.push]
 * Else [push] has no effect and returns the item
 */
class FixedStack<T> : Stack<T>() {
    /**
     * With the default 0, every push is ignored until maxSize is raised above the current size.
     */
    var maxSize = 0

    override fun push(item: T): T {
        return if (maxSize > size) {
            super.push(item)
        } else {
            item
        }
    }

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }
}
