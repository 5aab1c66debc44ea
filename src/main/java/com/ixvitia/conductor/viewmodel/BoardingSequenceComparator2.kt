/*
 * Gives the same ascending boardingSequence ordering as BoardingSequenceComparator1, so either one
 * sorts students identically.
 */
package com.ixvitia.conductor.viewmodel

import com.ixvitia.conductor.models.Student

class BoardingSequenceComparator2<T : Student> : Comparator<T> {
  override fun compare(a: T, b: T) = compareValues(a.boardingSequence, b.boardingSequence)
}
