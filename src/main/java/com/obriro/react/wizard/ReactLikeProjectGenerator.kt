/*
 * Lets a generator supply a sort key through order(), which defaults to 0.
 */
package com.obriro.react.wizard

interface ReactLikeProjectGenerator {
    fun order(): Int {
        return 0
    }
}
