/*
 * Holds two string key constants in a companion object for shared use.
 */
package com.dorrovio.carmall.constant

class SpKey {
    companion object{
        val USER = "user"
        val FIRST = "first"
    }

}
