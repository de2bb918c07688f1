/*
 * Declares a controller contract for starting, host attachment, titling and callback registration.
 */
package unnamed;

public interface MediaController {

    void start();

    void setCallback(ControllerCallback controllerCallback);

    void attach(AttachTarget host);

    void detach(DetachTarget host);

    void setTitle(String title);

    String getTitle();

    void removeCallback(RemovableCallback removeCallback);

}
