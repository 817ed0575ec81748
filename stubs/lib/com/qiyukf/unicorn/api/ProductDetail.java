// Stand-in for the customer-service SDK's API: product card that a consult source can carry
// (the app only ever passes null, so it has no members).
package com.qiyukf.unicorn.api;

public class ProductDetail {
}
