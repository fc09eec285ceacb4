package com.sybefen.plugin.trainhelper.components;

import com.mibetra.fs.js.views.JsApiWebViewFragmentEx;
import com.sybefen.plugin.trainhelper.handler.CheckDetailHandler;
import com.sybefen.plugin.trainhelper.handler.ReplyCourseHandler;
import com.sybefen.plugin.trainhelper.handler.ShowAlertMessageHandler;
import com.sybefen.plugin.trainhelper.handler.ShowAnnexHandler;
import com.sybefen.plugin.trainhelper.handler.TakeInExaminationHandler;

public class TrainhelperWebFragment extends JsApiWebViewFragmentEx {
    final String checkDetailAction = "checkDetail";
    final String showAnnexAction = "showAnnex";
    final String checkPeopleListAction = "checkPeopleList";
    final String replyCourseAction = "replyCourse";
    final String takeInExaminationAction = "takeInExamination";
    final String showAlertMessageAction = "showAlertMessage";

    private Runnable fragmentInitFinishedListener;

    public TrainhelperWebFragment() {
        setBusinessType("trainhelper.business.coursedetail.TrainHelperDetailActivity_TrainhelperWebFragment");
    }

    /**
     * Wraps the caller's runnable: the JS API is initialized and the action handlers are
     * registered before the caller's runnable runs. The runnable is read from the field when init
     * finishes, so the last value set is the one run; null runs nothing after the handlers.
     */
    @Override
    public void setFragmentInitFinishedListener(Runnable fragmentInitFinishedListener) {
        this.fragmentInitFinishedListener = fragmentInitFinishedListener;
        super.setFragmentInitFinishedListener(new Runnable() {
            @Override
            public void run() {
                initJsApi(null);
                // Handlers are keyed by these action names. The page must use exactly these
                // strings to reach them.
                registerActionHandler(checkDetailAction,new CheckDetailHandler());
                registerActionHandler(showAnnexAction, new ShowAnnexHandler());
                registerActionHandler(replyCourseAction, new ReplyCourseHandler());
                registerActionHandler(takeInExaminationAction, new TakeInExaminationHandler());
                registerActionHandler(showAlertMessageAction, new ShowAlertMessageHandler());

                if (TrainhelperWebFragment.this.fragmentInitFinishedListener != null) {
                    TrainhelperWebFragment.this.fragmentInitFinishedListener.run();
                }
            }
        });
    }
}
