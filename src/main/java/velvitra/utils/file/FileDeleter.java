/*
 * Declares an empty public class with no fields or methods.
 */
package velvitra.utils.file;

public class FileDeleter {
}
