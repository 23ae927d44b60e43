package app.font

class FontWeight(
  /**
   * The logical thinness or boldness of the glyphs in the font.
   */
  val weight: Int
) : Comparable<FontWeight> {

  companion object {
    /**
     * Thin, the least thick
     */
    val Thin = FontWeight(100)

    /**
     * Extra Light (Ultra Light)
     */
    val ExtraLight = FontWeight(200)

    /**
     * Light
     */
    val Light = FontWeight(300)

    /**
     * Normal / regular / plain
     */
    val Normal = FontWeight(400)

    /**
     * Medium
     */
    val Medium = FontWeight(500)

    /**
     * Semi Bold (Demi Bold)
     */
    val SemiBold = FontWeight(600)

    /**
     * Bold
     */
    val Bold = FontWeight(700)

    /**
     * Extra Bold (Ultra Bold)
     */
    val ExtraBold = FontWeight(800)

    /**
     * Black (Heavy)
     */
    val Black = FontWeight(900)

    /**
     * Listed in ascending order of weight, from 100 through 900.
     */
    val AllWeights: List<FontWeight> =
      listOf(
        Thin,
        ExtraLight,
        Light,
        Normal,
        Medium,
        SemiBold,
        Bold,
        ExtraBold,
        Black
      )
  }

  init {
    // A weight outside 1..1000 throws IllegalArgumentException, so every instance holds a value in
    // that range.
    require(weight in 1..1000) { "Font weight can be in range [1, 1000]. Current value: $weight" }
  }

  /**
   * Ordering, equality and hashing all depend on weight alone. So FontWeight(700) equals Bold, and
   * FontWeight(650) sorts between SemiBold and Bold.
   */
  override fun compareTo(other: FontWeight): Int {
    return weight.compareTo(other.weight)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FontWeight) return false
    return weight == other.weight
  }

  override fun hashCode(): Int {
    return weight.hashCode()
  }

  override fun toString(): String {
    return "FontWeight(weight=$weight)"
  }
}
