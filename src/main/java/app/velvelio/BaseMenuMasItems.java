package app.velvelio;

/**
 * Base of the screens opened from the "Más" menu and the side menu. Everything they share (the
 * settings, the alert builders, the image loaders) comes from BaseActivity.
 */
public abstract class BaseMenuMasItems extends BaseActivity {
}
