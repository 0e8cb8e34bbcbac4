/*
 * Lists the categories of notices, each bound to three Android resource ids: a name string, an
 * icon drawable and a summary string. The constructor sets the ids once and public fields expose
 * them, so a screen can render a category from its constant alone.
 */
package jd.dd.seller.ui.temp;

import jd.dd.waiter.R;

public enum NoticeType
{
    SYSTEM(R.string.label_system_message, R.drawable.ic_system_message,
            R.string.label_system_message_summary),
    ORDER(R.string.label_order_message, R.drawable.ic_order_message,
            R.string.label_order_message_summary),
    PRICE_ALERT(R.string.label_price_message, R.drawable.ic_price_message,
            R.string.label_price_message),
    REWARD(R.string.label_reward_message, R.drawable.ic_reward_message,
            R.string.label_reward_message_summary),
    COMPLAINT(R.string.label_complaint_message, R.drawable.ic_complaint_message,
            R.string.label_complaint_message_summary), SERVICE(R.string.label_service_message,
            R.drawable.ic_service_message, R.string.label_service_message_summary),
    OTHER(R.string.label_other_message, R.drawable.ic_other_message,
            R.string.label_other_message_summary);
    /**
     * These are int ids generated in R; they identify resources rather than hold the text or
     * image.
     */
    public int nameRes;
    public int iconRes;
    public int summaryRes;

    private NoticeType(int nameRes, int iconRes, int summaryRes)
    {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.summaryRes = summaryRes;
    }
}
