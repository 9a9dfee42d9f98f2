/*
 * Contract for a screen that exposes its BaseActivity and can show, hide or check for elements
 * described by an NtDependencia.
 */
package app.velvelio.helpers;

import app.velvelio.BaseActivity;
import app.velvelio.entities.responses.NtDependencia;

public interface ShowDependentElementsInterface
{
    BaseActivity getActivity();
    void showDependentElement(NtDependencia dependencia);
    void hideDependentElement(NtDependencia dependencia);
    boolean existeDependentElement(NtDependencia dependencia);
}
