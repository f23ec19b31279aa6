/*
 * Records a chosen answer on click, writing "type::choiceId::text" into the owning
 * TestReportAdapter's answers map under the report id and replacing any earlier entry.
 */
package com.valrara.beautiful.adapter;

import android.view.View;

class ReportAnswerClickListener implements View.OnClickListener {
    final TestReportAdapter owner;
    final int reportId;
    final int questionType;
    final int choiceId;
    final String choiceText;

    ReportAnswerClickListener(TestReportAdapter owner, int reportId, int questionType, int choiceId, String choiceText) {
        this.owner = owner;
        this.reportId = reportId;
        this.questionType = questionType;
        this.choiceId = choiceId;
        this.choiceText = choiceText;
    }

    @Override
    public void onClick(View v) {
        // For example type 1, choice 4 and text "Yes" store "1::4::Yes".
        owner.answers.put(reportId, questionType + "::" + choiceId + "::" + choiceText);
    }
}
