/*
 * Gson-shaped guard screen data; the pay and task screens read self for status, pay_info for
 * plans.
 */
package qsbk.app.live.ui.guard;

import java.util.List;

import qsbk.app.live.model.UserTask;

public class GuardResponse {
    public GuardSelf self;
    public GuardPay pay_info;
    public String ruleUrl;
    public GuardGroupGift pack;
    public List<UserTask> task_info;
    public int count;
    public int intimacy;
}
