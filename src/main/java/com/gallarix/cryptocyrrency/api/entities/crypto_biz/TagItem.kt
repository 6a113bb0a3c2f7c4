/*
 * Plain serializable holder for one tag's id, names, cap and volume.
 */
package com.gallarix.cryptocyrrency.api.entities.crypto_biz

import java.io.Serializable

class TagItem : Serializable {
    var cap: Long = 0
    var id: Int = 0
    var tag: String = ""
    var vol: Long = 0
    var name: String = ""
}
