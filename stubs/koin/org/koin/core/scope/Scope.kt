// Stand-in for Koin 1.0 (not served; later versions changed the API): a scope, only carried in an
// InstanceRequest (no definition here is scoped).
package org.koin.core.scope

class Scope(val id: String)
