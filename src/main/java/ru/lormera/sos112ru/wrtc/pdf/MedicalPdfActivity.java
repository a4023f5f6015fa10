package ru.lormera.sos112ru.wrtc.pdf;

import ru.lormera.sos112ru.wrtc.R;

/** Shows the first-aid document (assets/medical.pdf) as InfoPdfActivity shows its own. */
public class MedicalPdfActivity extends InfoPdfActivity {

    @Override
    protected int layout() {
        return R.layout.activity_medical_pdf;
    }

    @Override
    protected String document() {
        return "medical.pdf";
    }
}
