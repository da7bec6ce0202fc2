/*
 * A table of public string constants grouped by name into sets. Within each set the entries are
 * numbered from 0 or carry a numeric suffix. The class has no behavior of its own; the values are
 * opaque strings that mean something only to code that compares against them.
 */
package com.velmetor.donutparty.core;

public class GPAchievements
{
    /**
     * Three numbered entries, 0 to 2, a pattern shared by the SMALLBOMB, LETTER, SPRINKLE and
     * GIVELIFE sets.
     */
    public static final String STRIPES0 = "CgkIiZqpgcYLEAIQEw";
    public static final String STRIPES1 = "CgkIiZqpgcYLEAIQFA";
    public static final String STRIPES2 = "CgkIiZqpgcYLEAIQFQ";

    public static final String SMALLBOMB0 = "CgkIiZqpgcYLEAIQFg";
    public static final String SMALLBOMB1 = "CgkIiZqpgcYLEAIQFw";
    public static final String SMALLBOMB2 = "CgkIiZqpgcYLEAIQGA";

    /**
     * Four entries here, 0 to 3, as in the SUPERSUPER and BLUE sets.
     */
    public static final String SUPERBOMB0 = "CgkIiZqpgcYLEAIQGQ";
    public static final String SUPERBOMB1 = "CgkIiZqpgcYLEAIQGg";
    public static final String SUPERBOMB2 = "CgkIiZqpgcYLEAIQGw";
    public static final String SUPERBOMB3 = "CgkIiZqpgcYLEAIQHA";

    public static final String SUPERSUPER0 = "CgkIiZqpgcYLEAIQHQ";
    public static final String SUPERSUPER1 = "CgkIiZqpgcYLEAIQHg";
    public static final String SUPERSUPER2 = "CgkIiZqpgcYLEAIQKQ";
    public static final String SUPERSUPER3 = "CgkIiZqpgcYLEAIQHw";

    /**
     * The suffix in each name is a number rather than an index from 0: 0, 10, 13, 20 and 40.
     */
    public static final String MOVESLEFT_0 = "CgkIiZqpgcYLEAIQIA";
    public static final String MOVESLEFT_10 = "CgkIiZqpgcYLEAIQIQ";
    public static final String MOVESLEFT_13 = "CgkIiZqpgcYLEAIQIg";
    public static final String MOVESLEFT_20 = "CgkIiZqpgcYLEAIQIw";
    public static final String MOVESLEFT_40 = "CgkIiZqpgcYLEAIQJA";

    /**
     * A lone pair, each a single constant rather than a numbered set.
     */
    public static final String WIN_10000 = "CgkIiZqpgcYLEAIQKw";
    public static final String LOSE_10000 = "CgkIiZqpgcYLEAIQKg";

    public static final String BLUE0 = "CgkIiZqpgcYLEAIQJQ";
    public static final String BLUE1 = "CgkIiZqpgcYLEAIQJg";
    public static final String BLUE2 = "CgkIiZqpgcYLEAIQJw";
    public static final String BLUE3 = "CgkIiZqpgcYLEAIQKA";

    public static final String LETTER0 = "CgkIiZqpgcYLEAIQMg";
    public static final String LETTER1 = "CgkIiZqpgcYLEAIQMw";
    public static final String LETTER2 = "CgkIiZqpgcYLEAIQNA";

    public static final String SPRINKLE0 = "CgkIiZqpgcYLEAIQLw";
    public static final String SPRINKLE1 = "CgkIiZqpgcYLEAIQMA";
    public static final String SPRINKLE2 = "CgkIiZqpgcYLEAIQMQ";

    public static final String GIVELIFE0 = "CgkIiZqpgcYLEAIQLA";
    public static final String GIVELIFE1 = "CgkIiZqpgcYLEAIQLQ";
    public static final String GIVELIFE2 = "CgkIiZqpgcYLEAIQLg";


    /**
     * Six entries, 0 to 5, with matching _2STARS and _3STARS sets below that use the same
     * numbering, so the three sets line up by index.
     */
    public static final String CITY0 = "CgkIiZqpgcYLEAIQAQ";
    public static final String CITY1 = "CgkIiZqpgcYLEAIQAg";
    public static final String CITY2 = "CgkIiZqpgcYLEAIQAw";
    public static final String CITY3 = "CgkIiZqpgcYLEAIQBA";
    public static final String CITY4 = "CgkIiZqpgcYLEAIQBQ";
    public static final String CITY5 = "CgkIiZqpgcYLEAIQBg";

    public static final String CITY0_2STARS = "CgkIiZqpgcYLEAIQBw";
    public static final String CITY1_2STARS = "CgkIiZqpgcYLEAIQCQ";
    public static final String CITY2_2STARS = "CgkIiZqpgcYLEAIQCw";
    public static final String CITY3_2STARS = "CgkIiZqpgcYLEAIQDQ";
    public static final String CITY4_2STARS = "CgkIiZqpgcYLEAIQDw";
    public static final String CITY5_2STARS = "CgkIiZqpgcYLEAIQEQ";

    public static final String CITY0_3STARS = "CgkIiZqpgcYLEAIQCA";
    public static final String CITY1_3STARS = "CgkIiZqpgcYLEAIQCg";
    public static final String CITY2_3STARS = "CgkIiZqpgcYLEAIQDA";
    public static final String CITY3_3STARS = "CgkIiZqpgcYLEAIQDg";
    public static final String CITY4_3STARS = "CgkIiZqpgcYLEAIQEA";
    public static final String CITY5_3STARS = "CgkIiZqpgcYLEAIQEg";
}
