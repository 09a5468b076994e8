/*
 * Lists app ids whose opening first shows a disable-soon warning; currently empty.
 */
package br.com.meldedex.allinone

object ConstantsFlavor {
  var arrSocialMediaToDisableSoon = intArrayOf()
}
