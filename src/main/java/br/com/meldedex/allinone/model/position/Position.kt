/*
 * Mutable pair linking an item id to its position.
 */
package br.com.meldedex.allinone.model.position

class Position (var itemId: Int, var position: Int)
