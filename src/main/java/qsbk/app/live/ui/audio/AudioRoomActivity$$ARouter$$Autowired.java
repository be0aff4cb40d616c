/*
 * Copies launch extras from the activity's intent into the public fields of an AudioRoomActivity
 * when ARouter injects it. An absent int extra keeps the field's current value, while an absent
 * string extra sets the field to null.
 */
package qsbk.app.live.ui.audio;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AudioRoomActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AudioRoomActivity substitute = (AudioRoomActivity)target;
    substitute.from = substitute.getIntent().getIntExtra("from", substitute.from);
    substitute.mLiveUserId = substitute.getIntent().getStringExtra("userId");
    // The scheduleNextRenderTarget extra lands in the field named next.
    substitute.next = substitute.getIntent().getStringExtra("scheduleNextRenderTarget");
    substitute.stSource = substitute.getIntent().getStringExtra("stSource");
    substitute.tapIndex = substitute.getIntent().getIntExtra("tapIndex", substitute.tapIndex);
    
  }
}
