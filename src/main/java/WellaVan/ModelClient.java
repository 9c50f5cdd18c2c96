/*
 * Callback interface Model passes to createProxyModelClient, exposing named datasets.
 */
package WellaVan;

public interface ModelClient {
    double[][] getDataset(String name, boolean lock);
    int length();
    String getDatasetName(int index);
}
