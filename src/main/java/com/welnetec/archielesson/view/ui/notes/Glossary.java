/*
 * Loads glossary terms and definitions from glossary.xml under the given root path, then at once
 * opens a dialog with a text field. Pressing Submit passes the typed word to ShowMessage, which
 * looks it up among the terms. It shows the definition, or a not-found message, in a second
 * dialog. The two lists run in parallel: the definition for terms[i] is definitions[i].
 */
package com.welnetec.archielesson.view.ui.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.xml.parser.GlossaryParser;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;

public class Glossary {
	public int notesSize;
	public homepageProgressUtil progressUtil;
	public int noteId;
	public ArrayList<String> savedNotes;
	public FragmentActivity _section;
	public ArrayList<String> terms = new ArrayList<String>();
	public ArrayList<String> definitions = new ArrayList<String>();

	public Glossary(FragmentActivity section, String m_rootPath)
			throws IOException {
		notesSize = 0;
		GlossaryParser parser = new GlossaryParser((m_rootPath + "glossary.xml"), m_rootPath,
				section.getApplicationContext());
		_section = section;

		parser.parseGlossary();
		// The parser's lists replace the empty lists the fields were given at declaration.
		definitions = parser.definitions;
		terms = parser.terms;
		notesSize = homepageProgressUtil.getNoteSize();

		final EditText ipEditText = new EditText(section);
		AlertDialog.Builder builder = new AlertDialog.Builder(section);
		builder.setView(ipEditText);
		AlertDialog alertDialog = builder.create();
		// The dialog is built and shown inside the constructor, so creating a Glossary is what
		// opens the lookup prompt.
		alertDialog.setButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ShowMessage(ipEditText.getText().toString());
			}
		});
		alertDialog.show();
	}

	public void ShowMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_section);
		AlertDialog ad = builder.create();
		ad.setMessage("Definition for " + msg + " is not found!");
		// Matching is exact and case-sensitive. The loop does not stop at a hit, so when a term
		// appears twice the last one's definition is shown.
		for (int a = 0; a < terms.size(); a++) {
			if (terms.get(a).equals(msg)) {
				ad.setMessage(definitions.get(a));
			}
		}
		// title from the class name, split into words at capital letters
		String title = this.getClass().getName().toString();
		// For the class name com.welnetec.archielesson.view.ui.notes.Glossary this leaves
		// "Glossary". Its only capital is at index 0, so no space is added, and the title becomes
		// "Glossary Term: " followed by the typed word.
		title = title.substring(title.lastIndexOf(".") + 1);
		String formatedTitle = "";
		for (int i = 0; i < title.length(); i++) {
			if (i != 0 && Character.isUpperCase(title.charAt(i))) {
				formatedTitle = formatedTitle.concat(" ");
			}
			formatedTitle = formatedTitle.concat(Character.toString(title
					.charAt(i)));
		}
		formatedTitle = formatedTitle.concat(" Term: " + msg);
		ad.setTitle(formatedTitle);
		ad.setIcon(R.drawable.menu_icon_glossary);
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}
}
