/*
 * Copies a PDF from the assets into the cache directory, opens it with PdfRenderer and draws one
 * page at a time into an ImageView. Subclasses choose the layout and the asset through layout()
 * and document(), which onCreate calls first; the layout must contain the views image, previous
 * and next. Both buttons go through showPage, which sets the button states and the title and
 * ignores pages out of range. The renderer stays open until onDestroy closes it.
 */
package ru.lormera.sos112ru.wrtc.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.lormera.sos112ru.wrtc.R;

/**
 * Shows the app's information document (assets/info.pdf) page by page with PdfRenderer; the
 * buttons turn the pages. MedicalPdfActivity shows the first-aid document the same way.
 */
public class InfoPdfActivity extends AppCompatActivity {

    private static final String TAG = "InfoPdfActivity";

    private PdfRenderer pdfRenderer;
    private ImageView image;
    private Button previous;
    private Button next;
    /**
     * The page currently on screen; it changes only when showPage accepts a page.
     */
    private int index;
    private CharSequence label;

    protected int layout() {
        return R.layout.pdf_renderer_basic_fragment;
    }

    protected String document() {
        return "info.pdf";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        // Keeps the base title so that each page title is built from it, not from the previous
        // page's title. For example, a base title "Info" on page 3 of 10 gives "Info 3/10".
        label = getTitle();
        image = findViewById(R.id.image);
        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);
        previous.setOnClickListener(v -> showPage(index - 1));
        next.setOnClickListener(v -> showPage(index + 1));
        try {
            // PdfRenderer needs a seekable file, so the document is copied out of the assets first
            File file = new File(getCacheDir(), document());
            try (InputStream in = getAssets().open(document()); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            showPage(0);
        } catch (IOException e) {
            Log.e(TAG, "Документ не открыт: " + e);
        }
    }

    private void showPage(int page) {
        int count = pdfRenderer.getPageCount();
        // The button states are set before the range check. With 5 pages, page 0 disables
        // previous. A request for page 5 disables next and returns, so page 4 stays on screen.
        previous.setEnabled(page > 0);
        next.setEnabled(page + 1 < count);
        if (page < 0 || page >= count) {
            return;
        }
        index = page;
        PdfRenderer.Page current = pdfRenderer.openPage(page);
        // Page sizes are in points, and the bitmap is twice that size. A 595x842 page gives a
        // 1190x1684 bitmap, about 8 MB at 4 bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(current.getWidth() * 2, current.getHeight() * 2, Bitmap.Config.ARGB_8888);
        // With null clip and transform, the whole page is scaled to fill the bitmap.
        current.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page must be closed before the
        // next showPage.
        current.close();
        image.setImageBitmap(bitmap);
        setTitle(label + " " + (page + 1) + "/" + count);
    }

    @Override
    protected void onDestroy() {
        // The renderer is null when the document could not be opened in onCreate.
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        super.onDestroy();
    }
}
