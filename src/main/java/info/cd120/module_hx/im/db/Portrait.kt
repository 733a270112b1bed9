/*
 * Maps each portrait choice to the drawable resource id shown for it.
 */
package info.cd120.module_hx.im.db

import info.cd120.module_hx.R

enum class Portrait(val resId: Int) {
    Default(R.drawable.hx_person_default),
    Female(R.drawable.hx_icon_female),
    Male(R.drawable.hx_icon_male),
    Girl(R.drawable.hx_icon_girl),
    Boy(R.drawable.hx_icon_boy)
}
