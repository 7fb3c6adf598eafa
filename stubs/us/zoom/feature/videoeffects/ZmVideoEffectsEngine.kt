// Stand-in for the native video engine's effects: the filters it offers, from the "videoEffects"
// section of the engine data ({"items":[{"id":"warm","name":"Warm","color":"#FFB74D"}]}), and
// the one applied.
package us.zoom.feature.videoeffects

import android.graphics.Color
import com.belrozo.videobox.ptapp.EngineData
import org.json.JSONObject

object ZmVideoEffectsEngine {
    class EffectItem(val id: String, val name: String, val color: Int)

    private var items = listOf<EffectItem>()
    var appliedEffectId: String? = null
        private set

    init {
        load(EngineData.section("videoEffects"))
    }

    fun load(state: JSONObject) {
        val list = state.optJSONArray("items")
        items = List(list?.length() ?: 0) {
            val item = list!!.getJSONObject(it)
            EffectItem(item.getString("id"), item.optString("name"), Color.parseColor(item.optString("color", "#808080")))
        }
        appliedEffectId = null
    }

    fun getEffectItems(): List<EffectItem> = items

    fun applyEffect(id: String) {
        if (items.any { it.id == id }) appliedEffectId = id
    }
}
