/*
 * Groups stateless helpers: a lookup that turns a voltage reading into a battery percentage using
 * a descending table chosen by model, an email format check, and two helpers for simple alert
 * dialogs. Nothing is shared between calls, and each dialog helper builds and shows a new dialog
 * on the given context.
 */
package com.rendatia.januslock.utilities

import android.app.AlertDialog
import android.content.Context
import android.util.Patterns

import com.rendatia.januslock.R

object Utils {
    // Returns a battery percentage: 100 minus the index of the first table entry the voltage reaches
    fun getBatteryLevel(voltage: Int, hardwareModel: String): Int {
        // Default table, used for any model not matched below; it has 100 descending entries, so
        // the result runs from 100 down to 1, or 0 below the last entry.
        var mVoltage = intArrayOf(
            853, 851, 850, 849, 847,
            846, 845, 844, 842, 841,
            840, 839, 837, 836, 835,
            834, 832, 831, 830, 829,
            827, 826, 825, 824, 822,
            821, 820, 819, 817, 816,
            815, 814, 812, 811, 810,
            809, 807, 806, 805, 804,
            802, 801, 800, 799, 797,
            796, 795, 794, 792, 791,
            790, 789, 787, 786, 785,
            784, 782, 781, 780, 779,
            777, 776, 775, 774, 772,
            771, 770, 769, 767, 766,
            765, 764, 762, 761, 760,
            759, 757, 756, 755, 754,
            752, 751, 750, 749, 747,
            746, 745, 744, 742, 741,
            739, 730, 722, 713, 705,
            696, 688, 679, 671, 662
        )
        // Only the listed model strings swap the table, and matching is exact and case-sensitive.
        when (hardwareModel) {
            "L700" -> {
                // Example: voltage 800 first reaches 799 at index 6, giving 94.
                mVoltage = intArrayOf(
                    809, 808, 806, 804, 803,
                    801, 799, 797, 796, 794,
                    792, 791, 789, 787, 786,
                    784, 782, 780, 779, 777,
                    775, 774, 772, 770, 768,
                    767, 765, 763, 762, 760,
                    758, 757, 755, 753, 751,
                    750, 748, 746, 745, 743,
                    741, 739, 738, 736, 734,
                    733, 731, 729, 728, 726,
                    724, 722, 721, 719, 717,
                    716, 714, 712, 710, 709,
                    707, 705, 704, 702, 700,
                    699, 697, 695, 693, 692,
                    690, 688, 687, 685, 683,
                    682, 680, 678, 676, 675,
                    673, 671, 670, 668, 666,
                    664, 663, 661, 659, 658,
                    656, 654, 653, 651, 649,
                    647, 646, 644, 642, 641
                )
            }
            "H03","L100", "L200", "L300" -> {
                // Example: voltage 745 first reaches 745 at index 4, giving 96.
                mVoltage = intArrayOf(
                    750, 749, 748, 747, 745,
                    744, 743, 742, 740, 739,
                    738, 737, 735, 734, 733,
                    732, 730, 729, 728, 727,
                    726, 724, 723, 722, 721,
                    719, 718, 717, 716, 714,
                    713, 712, 711, 710, 708,
                    707, 706, 705, 703, 702,
                    701, 700, 698, 697, 696,
                    695, 694, 692, 691, 690,
                    689, 687, 686, 685, 684,
                    682, 681, 680, 679, 678,
                    676, 675, 674, 673, 671,
                    670, 669, 668, 666, 665,
                    664, 663, 662, 660, 659,
                    658, 657, 655, 654, 653,
                    652, 650, 649, 648, 647,
                    646, 644, 643, 642, 641,
                    639, 635, 630, 626, 622,
                    618, 613, 609, 605, 597
                )
            }
        }
        // Scans from the highest entry down; because every table descends, the first hit is the
        // highest level the voltage covers, e.g. 840 on the default table stops at index 10 and
        // yields 90.
        for (i in mVoltage.indices) {
            if (voltage >= mVoltage[i]) {
                return 100 - i
            }
        }
        // Reached only when the voltage is below every entry of the chosen table.
        return 0
    }

    fun isEmailValid(email: String): Boolean {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun showAlertDialog(context: Context, title: String, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        // The empty listener only makes the button appear; a button click dismisses the dialog.
        builder.setPositiveButton(
            context.getString(R.string.cta_ok)
        ) { _, _ -> }
        builder.create().show()
    }

    fun showAlertDialog(context: Context, title: String, message: String, positiveCallback: () -> Unit, negativeCallback: () -> Unit) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        // Each button runs its callback on click; cancelling the dialog without a button runs
        // neither callback.
        builder.setPositiveButton(
            context.getString(R.string.cta_ok)
        ) { _, _ -> positiveCallback.invoke() }
        builder.setNegativeButton(
            context.getString(R.string.cta_cancel)
        ) { _, _ -> negativeCallback.invoke() }
        builder.create().show()
    }
}
