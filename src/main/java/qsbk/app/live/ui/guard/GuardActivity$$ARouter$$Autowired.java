/*
 * Copies the "userId" string extra from the launching intent into a GuardActivity's public userId
 * field when inject is called with that activity as target.
 */
package qsbk.app.live.ui.guard;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GuardActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GuardActivity substitute = (GuardActivity)target;
    // Gives null when the intent has no "userId" extra; GuardActivity.initData reads the same
    // extra again anyway.
    substitute.userId = substitute.getIntent().getStringExtra("userId");
  }
}
