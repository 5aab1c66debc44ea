/*
 * Orders any Student subtype by ascending boardingSequence, using Kotlin's compareValues for the
 * comparison.
 */
package com.ixvitia.conductor.viewmodel

import com.ixvitia.conductor.models.Student

class BoardingSequenceComparator1<T : Student> : Comparator<T> {
  override fun compare(a: T, b: T) = compareValues(a.boardingSequence, b.boardingSequence)
}
