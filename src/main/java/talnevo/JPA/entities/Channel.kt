/*
 * JPA entity that holds a channel's integer id and the set of its user ids, kept as an element
 * collection.
 */
package talnevo.JPA.entities

import javax.persistence.ElementCollection
import javax.persistence.Entity
import javax.persistence.Id

@Entity
class Channel(@Id var id: Int = 0, @ElementCollection var users: Set<Int> = setOf())
