package model;

/** Helper object each zoomable popup holds; the popups only create it. */
public class PhoneHelper {
}
