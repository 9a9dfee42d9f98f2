package app.velvelio.helpers;

import android.view.View;
import android.widget.LinearLayout;

import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.NtFormWorkflowInfo;
import app.velvelio.entities.responses.PadreHijoVisita;

import java.util.ArrayList;
import java.util.List;

/**
 * What Formulario asks of the builder that lays out its elements (FormConstructorClass): adding
 * each kind of element, showing and hiding dependent elements, and loading saved answers.
 */
public interface FormConstructorInterface extends ShowDependentElementsInterface {

    void addWorkflowInfoView();

    void addWorkflowInfo(NtFormWorkflowInfo workflowInfo);

    void addFormEmpty();

    void addFormEmptyHorario();

    void addInput(NtFormInputResponse inputResponse, Boolean showTaskButton, Boolean lock, Boolean isDuplicated, String idRespuesta);

    void addChoice(NtFormChoiceResponse choiceResponse, Boolean fromConstructor, Boolean init, Boolean highlight);

    void addString(NtFormStringResponse stringResponse, Boolean fromConstructor, Boolean init, Boolean highlight);

    void addImage(NtFormImageResponse image, Boolean agregarTarea, Boolean forBloqued, Boolean destacado);

    void addList(NtFormListResponse list, Boolean agregarTarea, Boolean forBloqued, Boolean destacado);

    void addListNew(NtFormListResponse list, Boolean agregarTarea, Boolean forBloqued, Boolean destacado);

    List<Item> createItemsEmptyList();

    void addTextoControlHorario(String stringResponse);

    void addConfirmLocation(int type, int formTag);

    void addSendButton(int formTag);

    View addMoney();

    void loadItemsByFather(int list_id, int itemFather);

    void loadItemsByFather2(int list_id, int itemFather, boolean pendiente);

    void clearSonList(Integer listId);

    LinearLayout findLayoutForObjectId(int id, int tipo);

    NtFormChoiceOptionResponse estaChoiceSeleccionado(NtDependencia elementoDependencia, int opcionID);

    boolean existeDependentElement(int i, NtDependencia elementoDependencia);

    void showDependentElement(int id, NtDependencia hijo);

    void hideDependentElement(int padre, NtDependencia dependencia);

    void deleteDependentElement(NtDependencia dependenciaBD);

    void buscarHijosChoiceYOcultar(NtFormChoiceOptionResponse opcionChoice);

    void buscarHijosListaYOcultar(Item lista);

    String choiceSeleccionados(int objectId);

    ArrayList<NtFormChoiceOptionResponse> choiceTodos(int objectId);

    void updateChoiceSearchEngine(LinearLayout choiceLayout);

    void seleccionarChoiceUbicacion(int idLayout, int idDependencia);

    void ocultarListItemSelected(int elementHideId);

    void loadUserResponse(NtFormUserResponse userResponse);

    void loadUserResponseAutoRespuesta(NtFormUserResponse userResponse);

    void loadUserResponsePadreHijo(ArrayList<PadreHijoVisita> padreHijoVisita, boolean clickable, int TAG, boolean onlyChoice);

    void loadUserResponsePadreHijoGPS(ArrayList<PadreHijoVisita> padreHijoVisita, boolean clickable, int TAG, boolean onlyChoice);

    void ocultarChoiceOptionsSeleccionados(ArrayList<PadreHijoVisita> padreHijoVisita);

    ArrayList<NtFormChoiceOptionResponse> validateChoiceAll(LinearLayout parent, NtFormChoiceResponse formChoiceResponse);

    void mostrarTodos(int choice_id);

    void mostarNoSeleccionados(int choice_id);

    void OcultarTodosChoiceOption(int choice_id, int choice_opt_id, int case_type);

    void ocultarChoiceOptionSinDependencia(int choice_id);

    void seleccionarBarCode(String[] listaBarcodes, String barcode);
}
