/*
 * Holds string keys for liner guide parameters. These cover a grid of teat sizes by length and
 * width, a selected flag and a score for each of six liner options, and one promotion factor
 * score.
 */
package com.bralador.asq.liner.guide.constants;

public class LinerGuideConstants {

    /**
     * Nine teat size keys, one for each pairing of length (long, average, short) with width (wide,
     * average, thin), ordered by length first.
     */
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_LONG_WIDE = "Liner Guide Parameter Teat Size Long Wide";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_LONG_AVERAGE = "Liner Guide Parameter Teat Size Long Average";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_LONG_THIN = "Liner Guide Parameter Teat Size Long Thin";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_AVERAGE_WIDE = "Liner Guide Parameter Teat Size Average Wide";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_AVERAGE_AVERAGE = "Liner Guide Parameter Teat Size Average Average";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_AVERAGE_THIN = "Liner Guide Parameter Teat Size Average Thin";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_SHORT_WIDE = "Liner Guide Parameter Teat Size Short Wide";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_SHORT_AVERAGE = "Liner Guide Parameter Teat Size Short Average";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_TEAT_SIZE_SHORT_THIN = "Liner Guide Parameter Teat Size Short Thin";
    /**
     * One selected key per liner option, in the same order as the score keys below: extra durable,
     * extra long life, low slip, complete shut off, fast milking and extra gentle.
     */
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_EXTRA_DURABLE_SELECTED = "Liner Guide Parameter Extra Durable Selected";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_EXTRA_LONG_LIFE_SELECTED = "Liner Guide Parameter Extra Long Life Selected";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_LOW_SLIP_SELECTED = "Liner Guide Parameter Low Slip Selected";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_COMPLETE_SHUT_OFF_SELECTED = "Liner Guide Parameter Complete Shut Off Selected";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_FAST_MILKING_SELECTED = "Liner Guide Parameter Fast Milking Selected";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_EXTRA_GENTLE_SELECTED = "Liner Guide Parameter Extra Gentle Selected";
    /**
     * Score keys for the same six options, matched to the selected keys by position and name.
     */
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_EXTRA_DURABLE_SCORE = "Liner Guide Parameter Extra Durable Score";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_EXTRA_LONG_LIFE_SCORE = "Liner Guide Parameter Extra Long Life Score";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_LOW_SLIP_SCORE = "Liner Guide Parameter Low Slip Score";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_COMPLETE_SHUT_OFF_SCORE = "Liner Guide Parameter Complete Shut Off Score";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_FAST_MILKING_SCORE = "Liner Guide Parameter Fast Milking Score";
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_EXTRA_GENTLE_SCORE = "Liner Guide Parameter Extra Gentle Score";
    /**
     * A single key for the promotion factor score, not tied to any one option.
     */
    public static final String INSTANCE_KEY_LINER_GUIDE_PARAMETER_PROMOTION_FACTOR_SCORE = "Liner Guide Parameter Promotion Factor Score";

    /**
     * The private constructor keeps this class a holder of constants only, so it is never
     * instantiated.
     */
    private LinerGuideConstants() {
    }
}
