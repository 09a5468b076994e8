/*
 * Null-tolerant String helpers that clean, check and format Brazilian form input. Most checks
 * first strip formatting with onlyDigits or by removing separators, then test the length, a regex
 * or the check digits. isValidCpf2 and isValidCnpj compute their two check digits through
 * calcularDigitoVerificador, feeding the first digit back in to get the second. None of the
 * helpers keep state.
 */
package br.com.meldedex.allinone.shared.extensions

import android.os.Build
import android.text.Html
import android.text.Spanned
import java.util.regex.Pattern

/**
 * Null becomes an empty string, so callers can read the length without a null check.
 */
fun String?.onlyDigits() = this?.replace("\\D".toRegex(), "") ?: ""

fun String?.quote() = "\"${this ?: ""}\""

fun String?.toHtml(): Spanned {
    val myHtml = this ?: ""
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(myHtml, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(myHtml)
    }
}

/**
 * Builds the receiver repeated the given number of times, e.g. 'a'.stringFromChar(3) gives "aaa".
 */
fun Char.stringFromChar(repeat: Int) = String(CharArray(repeat) { this })

fun String?.isValidEmail(): Boolean {
    if (this == null) return false
    // Requires a local part of word characters, dots or hyphens, then one or more domain labels
    // each ending in a dot, then a final suffix of 2 to 4 letters, with case ignored.
    return Pattern.compile(
        "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}\$",
        Pattern.CASE_INSENSITIVE
    )
        .matcher(this)
        .matches()
}

fun String?.isValidPhone(): Boolean {
    if (this == null) return false
    // Accepts only the masked form "(DD) NNNN-NNNN" with an optional leading 9, such as "(11)
    // 91234-5678"; bare digits fail here and are checked by isValidPhoneDigits instead.
    return Pattern.compile("^(\\([0-9]{2}\\))\\s([9]{1})?([0-9]{4})-([0-9]{4})\$", Pattern.CASE_INSENSITIVE)
        .matcher(this)
        .matches()
}

fun String?.isValidPhoneDigits(): Boolean {
    if (this == null) return false
    val length = this.onlyDigits().length
    return length == 10 || length == 11
}

fun String?.isValidCpf(): Boolean {
    val cpf = this.onlyDigits()

    // A string of one repeated digit satisfies both check digits, so these are rejected before the
    // math runs.
    if (cpf.length != 11 || cpf == "00000000000" || cpf == "11111111111" || cpf == "22222222222"
        || cpf == "33333333333" || cpf == "44444444444" || cpf == "55555555555" || cpf == "66666666666"
        || cpf == "77777777777" || cpf == "88888888888" || cpf == "99999999999" || cpf == "12345678909"
    ) {
        return false
    }

    var digit = 0
    var digit2 = 0

    // Sums the first nine digits twice, with weights 10 down to 2 for the first check digit and 11
    // down to 3 for the second.
    for (i in 0 until cpf.length - 2) {
        val dig = cpf[i].toString().toInt()

        digit += dig * (10 - i)
        digit2 += dig * (11 - i)
    }

    digit %= 11
    // A remainder of 0 or 1 gives check digit 0; a remainder of 9 gives 11 - 9 = 2.
    digit = if (digit < 2) 0 else 11 - digit

    // The second sum also counts the computed first check digit with weight 2.
    digit2 += digit * 2
    digit2 %= 11
    digit2 = if (digit2 < 2) 0 else 11 - digit2

    return digit == cpf.substring(9, 10).toInt() && digit2 == cpf.substring(10, 11).toInt()
}

fun String?.isValidCpf2(): Boolean {
    if (this == null) return false

    val pesoCpf = intArrayOf(11, 10, 9, 8, 7, 6, 5, 4, 3, 2)

    // Only dots and hyphens are stripped before the 11-character length test.
    val cpf = this.replace(".", "").replace("-", "")
    var cpfAux: String
    val digito: Int
    val digito2: Int

    if (cpf.length == 11) {
        cpfAux = cpf.substring(0, 9)

        digito = cpfAux.calcularDigitoVerificador(pesoCpf)

        // The first check digit is appended, so the second pass weighs ten digits with 11 down to
        // 2.
        cpfAux = cpf.substring(0, 9) + digito

        digito2 = cpfAux.calcularDigitoVerificador(pesoCpf)

        return (cpf == cpf.substring(0, 9) + digito.toString() + digito2.toString())
    }

    return false
}

fun String?.isValidCnpj(): Boolean {
    return if (this == null) {
        false
    } else {
        // For the 12 base digits, the last twelve weights are used (5 down to 2, then 9 down to
        // 2); the second pass, with the first check digit appended, uses all thirteen.
        val pesoCnpj = intArrayOf(6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2)
        val cnpj = this.replace(".", "").replace("-", "").replace("/", "")
        if (cnpj.length == 14) {
            val digito = cnpj.substring(0, 12).calcularDigitoVerificador(pesoCnpj)
            val digito2 = (cnpj.substring(0, 12) + digito).calcularDigitoVerificador(pesoCnpj)
            cnpj == cnpj.substring(0, 12) + digito.toString() + digito2.toString()
        } else {
            false
        }
    }
}

/**
 * Weights are aligned to the right end of peso, so a 9-character receiver with ten weights uses
 * peso[1] to peso[9], which are 10 down to 2. A result of 10 or 11, from a remainder of 1 or 0,
 * becomes 0.
 */
fun String.calcularDigitoVerificador(peso: IntArray): Int {
    var soma = 0
    for (i in this.length - 1 downTo 0) {
        val num = this.substring(i, i + 1).toInt()
        soma += num * peso[peso.size - this.length + i]
    }

    val result = 11 - soma % 11

    return if (result > 9) 0 else result
}

fun String?.isValidZipcode(): Boolean {
    val length = this.onlyDigits().length
    return length == 8
}

fun String?.toCamelCase(): String {
    if (this == null)
        return ""

    // Only the first character is uppercased and the rest stays as is, so "maria SILVA" gives
    // "Maria SILVA".
    val word = StringBuffer(this)
    val c = this.substring(0, 1).toUpperCase()
    return word.replace(0, 1, c).toString()
}

fun String?.toCamelCaseWords(): String {
    if (this == null)
        return ""

    val sb = StringBuilder()
    // Splits on single spaces and drops trailing empty pieces.
    val words = this.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()

    words.forEach {
        val word = StringBuffer(it)
        // An empty word, from a leading or doubled space, stays empty.
        val c = it.take(1).toUpperCase()
        word.replace(0, 1, c)
        sb.append(" ").append(word.toString())
    }

    // Trimming removes the space added before the first word.
    return sb.toString().trim { it <= ' ' }
}

fun String?.phoneDDD(): String {
    if (!this.isValidPhoneDigits()) return ""
    // Reads the first two digits, so "(11) 91234-5678" and "11912345678" both give "011".
    return "0" + this.onlyDigits().substring(0, 2)
}

fun String?.phoneWithoutDDD(): String? {
    // Index 5 skips the "(DD) " prefix of the masked form that isValidPhone accepts.
    return this?.substring(5)
}

fun String?.replaceSpecialChars(): String {
    if (this == null) return ""
    // Uppercasing first means only uppercase accented letters need mapping.
    val toStrip = this.toUpperCase()
        .replace("Á", "A")
        .replace("À", "A")
        .replace("Â", "A")
        .replace("Ã", "A")
        .replace("É", "E")
        .replace("È", "E")
        .replace("Ê", "E")
        .replace("Í", "I")
        .replace("Ì", "I")
        .replace("Î", "I")
        .replace("Ú", "U")
        .replace("Ù", "U")
        .replace("Û", "U")
        .replace("Ó", "O")
        .replace("Ò", "O")
        .replace("Ô", "O")
        .replace("Õ", "O")
        .replace("Ç", "C")
        .replace("&", "E")

    var result = ""

    // Anything outside A–Z and space, digits included, becomes a marker that is then removed, so
    // "São Paulo & Cia" gives "SAO PAULO E CIA".
    toStrip.forEach { char ->
        result += if ("ABCDEFGHIJKLMNOPQRSTUVXWYZ ".indexOf(char) >= 0) char else "*"
    }

    return result.replace("*", "").trim()
}

fun String?.formatCpf(): String {
    if (this == null) return ""

    var cpf = this
    val onlyDigits = this.onlyDigits()

    // Any other digit count returns the input unchanged; exactly 11 digits, with any mask, become
    // "123.456.789-01" style.
    if (onlyDigits.length == 11) {
        cpf = StringBuilder().apply {
            append(onlyDigits.substring(0, 3)).append(".")
            append(onlyDigits.substring(3, 6)).append(".")
            append(onlyDigits.substring(6, 9)).append("-")
            append(onlyDigits.substring(9))
        }.toString()
    }

    return cpf
}

fun String?.isValidPassword(): Boolean {
    if (this == null) return false
    return this.length >= 5
}
