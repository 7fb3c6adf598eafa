/*
 * Checks that concat places the text between the prefix and suffix.
 */
package us.zoom.proguard

import org.junit.Assert.assertEquals
import org.junit.Test

class TextConcatenatorTest {

    @Test
    fun concatJoinsPrefixTextAndSuffix() {
        assertEquals("(3 new)", TextConcatenator.concat("(", "3 new", ")"))
    }
}
