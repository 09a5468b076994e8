/*
 * Checks the shared helpers with one rule per test: document number validation, word
 * capitalisation, the month length constant and Base64 output of a drawable.
 */
package br.com.meldedex.allinone

import android.util.Base64
import br.com.meldedex.allinone.shared.extensions.MONTH_IN_MILLIS
import br.com.meldedex.allinone.shared.extensions.isValidCnpj
import br.com.meldedex.allinone.shared.extensions.isValidCpf2
import br.com.meldedex.allinone.shared.extensions.toBase64
import br.com.meldedex.allinone.shared.extensions.toCamelCaseWords
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The shared text, date and drawable helpers. */
@RunWith(RobolectricTestRunner::class)
class ExtensionRulesTest {

    @Test
    fun documentsAreCheckedWithOrWithoutTheirPunctuation() {
        // The same number validates with or without its dots and dash, and changing its final
        // digit makes it fail.
        assertTrue("529.982.247-25".isValidCpf2())
        assertTrue("52998224725".isValidCpf2())
        assertFalse("529.982.247-24".isValidCpf2())
        assertTrue("11.222.333/0001-81".isValidCnpj())
        assertFalse("11.222.333/0001-80".isValidCnpj())
    }

    @Test
    fun wordsAreCapitalisedAcrossExtraSpaces() {
        // Each word gets a capital, the leading space is dropped and the double space between the
        // words is kept.
        assertEquals("Hello  World", " hello  world".toCamelCaseWords())
    }

    @Test
    fun aMonthIsThirtyDays() {
        assertEquals(30L * 24 * 60 * 60 * 1000, MONTH_IN_MILLIS.toLong())
    }

    @Test
    fun aDrawableIsWrittenAsBase64() {
        val drawable = RuntimeEnvironment.getApplication().getDrawable(R.mipmap.ic_launcher)!!
        // Only checks that the text decodes back to some bytes, not that those bytes form an
        // image.
        assertTrue(Base64.decode(drawable.toBase64(), Base64.DEFAULT).isNotEmpty())
    }
}
