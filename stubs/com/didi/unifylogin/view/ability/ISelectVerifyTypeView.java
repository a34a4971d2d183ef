package com.didi.unifylogin.view.ability;

import com.didi.unifylogin.base.net.pojo.response.GetVerifyTypesResponse;
import com.didi.unifylogin.base.view.ability.ILoginBaseFragment;

import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: a screen that gets the verify types. */
public interface ISelectVerifyTypeView extends ILoginBaseFragment {

    void refreshTypes(List<GetVerifyTypesResponse.Data> types);

    void refreshResponse(GetVerifyTypesResponse response);
}
