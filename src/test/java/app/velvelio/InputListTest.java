/*
 * A single test picks items through FormularioTest.pick and checks three things: the text the list
 * shows, the item id held by the row's NtFormListResponse tag, and the dependent row "Lote del
 * producto vencido". That row must appear exactly once for one item and be gone after the other.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.velvelio.entities.responses.NtFormListResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A list input opens ListViewActivity; the item picked there comes back into the input. */
@RunWith(ApacheHttpRunner.class)
public class InputListTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theItemPickedOnTheListScreenFillsTheInputAndShowsItsDependents() {
        Formulario form = FormInputs.openForm(host, "Formulario completo");
        assertFalse(AppHost.screenText(form).contains("Lote del producto vencido"));

        FormularioTest.pick(host, form, "Tipo de hallazgo", "Producto vencido");

        TextView shown = FormularioTest.list(form, "Tipo de hallazgo");
        assertEquals("Producto vencido", shown.getText().toString());
        assertEquals("3031", ((NtFormListResponse) FormularioTest.row(form, "Tipo de hallazgo").getTag()).getValue());
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences: text holding the label once splits into 2 parts.
        assertEquals(1, AppHost.screenText(form).split("Lote del producto vencido", -1).length - 1);
        int rows = 0;
        // The rows themselves are counted as well, so one row whose label is repeated in the
        // screen text cannot pass as one and a duplicate row cannot hide.
        for (int i = 0; i < form.formItemList.getChildCount(); i++) {
            TextView label = form.formItemList.getChildAt(i).findViewWithTag("label");
            rows += label != null && label.getText().toString().contains("Lote del producto vencido") ? 1 : 0;
        }
        assertEquals(1, rows);

        FormularioTest.pick(host, form, "Tipo de hallazgo", "Precio mal rotulado");
        // The same TextView fetched before the second pick shows the new item, so the row is
        // updated in place.
        assertEquals("Precio mal rotulado", shown.getText().toString());
        assertEquals("3032", ((NtFormListResponse) FormularioTest.row(form, "Tipo de hallazgo").getTag()).getValue());
        assertFalse(AppHost.screenText(form).contains("Lote del producto vencido"));
    }
}
