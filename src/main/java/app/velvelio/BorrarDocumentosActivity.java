/*
 * Lets the user clear cached documents. onCreate counts the cache records in the background and
 * shows the number. deleteDocuments removes each record's file and record, then shows a toast and
 * closes the screen, while volver closes it with RESULT_OK.
 */
package app.velvelio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.velvelio.DAC.CacheDocumentsDAC;
import app.velvelio.async.AsyncTaskResult;
import app.velvelio.entities.database.CacheDocuments;

import java.io.File;
import java.util.List;

public class BorrarDocumentosActivity extends BaseMenuMasItems {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.borrar_documentos);
		TextView title = findViewById(R.id.mainTitle);
		title.setText(R.string.title_delete_documents);

		 new AsyncTask<Void, Void, AsyncTaskResult>() {
			CacheDocumentsDAC cacheDocumentsDAO;

			@Override
			protected void onPreExecute() {
				cacheDocumentsDAO = new CacheDocumentsDAC(BorrarDocumentosActivity.this);
			}

			@Override
			protected AsyncTaskResult doInBackground(Void... params) {
				int count = cacheDocumentsDAO.countAll();
				return new AsyncTaskResult(true, count);
			}

			// Shows the count, a space and a text resource, e.g. "3 " followed by that text for
			// three records.
			@Override
			protected void onPostExecute(AsyncTaskResult result) {

				((TextView) findViewById(R.id.counterDocuments))
						.setText(result.getResult() + " " + getText(R.string.text_count_docs));
			}

		}.execute();
	}

	public void deleteDocuments(View view) {
		new AsyncTask<Void, Void, Void>() {
			CacheDocumentsDAC cacheDocumentsDAO;

			@Override
			protected void onPreExecute() {
				cacheDocumentsDAO = new CacheDocumentsDAC(BorrarDocumentosActivity.this);
			}

			@Override
			protected Void doInBackground(Void... params) {
				List<CacheDocuments> cacheDocumentsList = cacheDocumentsDAO.findAll();
				for (CacheDocuments doc : cacheDocumentsList) {
					// The file path is the part before "::"; a URI that doesn't split into exactly
					// two parts is skipped and its record kept.
					String[] url = doc.getInternal_uri().split("::");
					if (url.length != 2) {
						continue;
					}
					File file = new File(url[0]);
					// A record whose file no longer exists also stays in the table; when the file
					// exists, the record is deleted whatever File.delete returns.
					if (file.exists()) {
						file.delete();
						cacheDocumentsDAO.delete(doc);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				makeToast(R.string.exito_delete_docs_form).show();
				finish();
			}

		}.execute();
	}

	public void volver(View view) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		// Supplies the slide-out animation for the screen that is closing.
		overridePendingTransition(R.anim.from_left, R.anim.to_right);
		finish();
	}
}
