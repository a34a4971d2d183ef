/*
 * Copies the launching Intent's extras into a HybridActivity when ARouter injects it: the
 * serialized HybridModel under "hybridModel", the parcelable SchemeDelegate under
 * "delopyerofresult", and the isVideoPage flag.
 */
package com.garmetro.garvilix.hybrid.entrance;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garmetro.garvilix.hybrid.module.HybridModel;
import com.garmetro.garvilix.hybrid.module.SchemeDelegate;

public class HybridActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HybridActivity substitute = (HybridActivity)target;
    substitute.mHybridModel = (HybridModel)substitute.getIntent().getSerializableExtra("hybridModel");
    substitute.onResultCallback = (SchemeDelegate)substitute.getIntent().getParcelableExtra("delopyerofresult");
    // When the extra is missing, the field keeps the value it already holds, which is false by
    // default.
    substitute.isVideoPage = substitute.getIntent().getBooleanExtra("isVideoPage", substitute.isVideoPage);
  }
}
