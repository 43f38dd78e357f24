// Stand-in for the drone SDK's ProductType: only the constants that the app and the simulated aircraft use.
package dji.sdk.keyvalue.value.product;

public enum ProductType {
    DJI_MAVIC_3_ENTERPRISE_SERIES
}
